/*
 * Runs the club's timeline: a ticker announces a new DJ every 40 s, and a single waker at 210 s
 * looks up every "tipo-buscona" agent, sends each a CFP and then deletes this agent. Buscona
 * treats a CFP as a closing notice only when the sender's local name is "DJ", so this agent must
 * run under that name for the notices to take effect.
 */
package actores.behaviours;

import jade.core.AID;
import jade.core.Agent;
import jade.core.behaviours.TickerBehaviour;
import jade.core.behaviours.WakerBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.lang.acl.ACLMessage;

public class Dj extends Agent{
		
	/**
	 * Array con los artistas posibles.
	 */
	private String[] artistas={"Avicii ft David Guetta", "Hardwell", "Armin van Buuren feat Jennifer Rene", "Tom Hangs", 
				"Avicii", "Manolo Escobar", "Sunshine vs Florence and the machine - Spectrum", "Never Say Goodbye", 
				"Fine without you", "Dancing in My Head","Wake me up", "Mi carro me lo robaron"};
	
	/**
	 * Indice para usarlo en el behaviour tickBehaviour
	 */
	int indiceArtista=0;
	
	/**
	 * Array donde se almacenan las bramas que hay de particula.
	 */
	private AID[] listaChicas;
	
	/**
	 * Metodo setup para inicializar el agente.
	 */
	protected void setup(){
		
		System.out.println("");
		System.out.println("[Actores DJ] Unos misteriosos agentes acaban de entrar en al discoteca ibizenca.");
		
		// TickBehaviour
		addBehaviour(new TickerBehaviour(this, 40000) {
			
			@Override
			protected void onTick() {
				// Tick k pairs artistas[k] with artistas[k+6], so the first tick shows "Avicii ft
				// David Guetta" playing "Sunshine vs Florence and the machine - Spectrum". With
				// twelve entries, indiceArtista must stay at most 5, and the fifth tick at 200 s
				// comes before the 210 s close.
				System.out.println("\n---------= Entra en escena un nuevo dj =---------\n" +
						artistas[indiceArtista] + " esta pinchando " + artistas[indiceArtista+6] + "\n");
				indiceArtista++;

			}
		});

		//WakerBehaviour
		addBehaviour(new WakerBehaviour(this, 210000) {
			@Override
			protected void onWake() {

				System.out.println("[" + myAgent.getLocalName()+"] La discoteca se cierra por hoy, todos fuera o soltamos los perros!!");
				// Creamos la plantilla de búsqueda. Nos interesa buscar las chicas, por lo que
				// generamos una descripción con el tipo "tipo-buscona"
				DFAgentDescription template = new DFAgentDescription();
				ServiceDescription sd = new ServiceDescription();
				sd.setType("tipo-buscona");
				template.addServices(sd);
				try{
					DFAgentDescription[] result = DFService.search(myAgent, template);
					System.out.println("[" + getLocalName() + "] He encontrado las siguientes chicas:");
					listaChicas = new AID[result.length];
					for (int i = 0; i < result.length; i++) {
						listaChicas[i] = result[i].getName();
						System.out.println("[" + getLocalName() + "] >>> [" + listaChicas[i].getLocalName() + "] Fuera de mi local.");
						// One CFP goes to each agent found; an empty search result sends nothing
						// and goes straight to the final wait.
						ACLMessage msgChicas = new ACLMessage(ACLMessage.CFP);
						msgChicas.addReceiver(listaChicas[i]);
						msgChicas.setConversationId("adios");
						msgChicas.setReplyWith("cfp" + System.currentTimeMillis());
						myAgent.send(msgChicas);
						// doWait blocks this agent's thread, so the ticker does not run while the
						// notices go out.
						doWait(5000);
					}
				} catch (FIPAException fe){
					fe.printStackTrace();
				}
				doWait(10000);
				myAgent.doDelete();

			}
		});

	}

	@Override
	protected void takeDown(){
		System.out.println("\n[" + getLocalName()+"] abandona la discoteca cansado.\n========== FIN EJECUCION ==========");
	}
	
}
