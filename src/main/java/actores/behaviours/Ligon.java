package actores.behaviours;

import jade.core.AID;
import jade.core.Agent;
import jade.core.behaviours.Behaviour;
import jade.core.behaviours.CyclicBehaviour;
import jade.core.behaviours.OneShotBehaviour;
import jade.core.behaviours.WakerBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.FIPAException;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import java.util.Random;

/**
 * Agente principal que realiza las conductas típicas de un ligon.
 */
public class Ligon extends Agent{
	
	/**
	 * Almacena los agentes de tipo buscona.
	 */
	private AID[] listaChicas;
	/**
	 * Almacena los agentes de tipo vendedora.
	 */
	private AID[] listaChinas;
	/**
	 * Almacena los tipos de bebidas que puede comprar.
	 */
	private String[] bebidas={"Gintonic","Sex on the beach"};
	/**
	 * Dinero disponible del ligon.
	 */
	private int dinero=10;
	/**
	 * Número de rosas disponibles para obsequiar.
	 */
	private int rosas=0;
	/**
	 * Número de éxitos del Agente con las chica.
	 */
	private int exitos=0;

	/**
	 * Metodo setup para el arranque del agente.
	 */
	protected void setup(){
		System.out.println("[Agente ligon] " + getLocalName() + " ha entrado en la discoteca.");

		// The 5 s delay gives the girls time to register before the directory search.
		addBehaviour(new WakerBehaviour(this, 5000) {
			@Override
			protected void onWake() {
				System.out.println("Mientras se toma una copa, observa la fauna de la discoteca.");
				addBehaviour(new BuscarChicas());
			}
		});

	}
	
	/**
	 * Método para indicar cuando se cierra el local y se va el Agente a dormir.
	 */
	protected void takeDown(){
		System.out.println("[Agente ligon] " + getLocalName() + " abandona la discoteca cansado.");
	}
	
	/**
	 * El ligon observa a la fauna femenina y deberá seleccionar a la primera chica a ligar.
	 */
	private class BuscarChicas extends OneShotBehaviour {

		@Override
		public void onStart() {
			System.out.println("\n" + "==On Start==" + "\n" + "[" + getLocalName() + "] Esta noche ligo y algo mas fijo!." +
					"Veamos que caza toca esta noche.....");
		}

		@Override
		public void action() {
			// 1 OneShotBehaviour será donde observe e intente encontrar a las chicas con las que puede ligarse
			System.out.println("\n\n" + "===================================OneShotBehaviour===================================");
			// Creamos la plantilla de búsqueda. Nos interesa buscar las chicas, por lo que
			// generamos una descripción con el tipo "tipo-buscona"
			DFAgentDescription template = new DFAgentDescription();
			ServiceDescription sd = new ServiceDescription();
			sd.setType("tipo-buscona");
			template.addServices(sd);
			try{
				DFAgentDescription[] result = DFService.search(myAgent, template);
				System.out.println("[" + getLocalName() + "] He encontrado las siguientes chicas:");
				// If the search throws, listaChicas stays null and Acosar fails when it indexes
				// it.
				listaChicas = new AID[result.length];
				for (int i = 0; i < result.length; i++) {
					listaChicas[i] = result[i].getName();
					System.out.println("[" + getLocalName() + "]" + listaChicas[i].getLocalName());
				}
			} catch (FIPAException fe){
				fe.printStackTrace();
			}
			System.out.println("\n\n" + "======================================================================================");
			// Pauses the whole agent 10 s before it starts approaching.
			doWait(10000);
			addBehaviour(new Acosar());
		}
	}

	private class BuscarChinas extends OneShotBehaviour{
		
		public void action(){
			// Ahora llamaremos a un tipo de behaviour sencillo que solo ejecutaremos una vez para que busque lo que necesite cuando deba hacerlo
			System.out.println("BUSCANDO CHINAS");
			// Creamos la plantilla de búsqueda. Nos interesa buscar las vendedoras, por lo que generamos una descripción con el tipo "tipo-china"
			DFAgentDescription template = new DFAgentDescription(); 
			ServiceDescription sd = new ServiceDescription(); 
			sd.setType("tipo-china"); 
			template.addServices(sd); 
			try { 
				DFAgentDescription[] result = DFService.search(myAgent, template); 
				System.out.println("[Agente ligon] He encontrado las siguientes chinas:");
				listaChinas = new AID[result.length]; 
				for (int i = 0; i < result.length; ++i) { 
					listaChinas[i] = result[i].getName(); 
					System.out.println("[Agente ligon] "+listaChinas[i].getLocalName());
				} 
			} catch (FIPAException fe) { 
				fe.printStackTrace(); 
			} 
		}
		
	}

	/**
	 * Segunde comportamiento del agente, y el mas importante. El ligón realizará multiples acciones,
	 * entre ellas se encuentra intentar ligar con una chica y a partir de
	 * ahi seguirán multiples estados que calcula en función de los mensajes que intercambia con las chicas.
	 */
	private class Acosar extends Behaviour{
		
		private MessageTemplate tratarRespuestas;
		private MessageTemplate tratarChinas;
		@Override
		public int onEnd(){
			System.out.println("\n" + "==On End==" + "\n" + "[" + getLocalName() + "] Numero de exitos de esta noche... " + exitos);
			return 0;
		} 
		
		/**
		 * step picks the stage in action(); step 8 ends the behaviour and deletes the agent.
		 */
		private int step=0;// Patron MultiStep
		/**
		 * Index into listaChicas of the girl being approached.
		 */
		private int indiceChica=0;
		
		@Override
		public void action() {
			// Procedemos a acosar a las chicas contactadas
			switch(step){
			case 0:
				System.out.println("\n" + "\n" + "====================================Behaviour Multi Step====================================");
				// Intentamos ligar con la chica que tratamos en este momento
				System.out.println("\n" + "===STEP 0   Interaccion con una chica===");
				System.out.println("\n" + "\n" + "Que tiemblen las madres, que se va a producir un intento de ligue sobre una indefensa chica.");
				ACLMessage msgLigon = new ACLMessage(ACLMessage.CFP);
				// With no girl found there is nobody to approach, and the night ends here.
				if (listaChicas.length == 0) {
					step = 8;
					break;
				}
				System.out.println("\n[" + getLocalName() + "] Voy a utilizar mis tecnicas infalibles de ligoteo con ["+listaChicas[indiceChica].getLocalName()+"]," +
						" seguro que no se me resiste.");
				msgLigon.addReceiver(listaChicas[indiceChica]);
				msgLigon.setConversationId("sexy time");
				msgLigon.setReplyWith("cfp" + System.currentTimeMillis());
				myAgent.send(msgLigon);
				System.out.println("\n[" + getLocalName() + "]" + ">>> [" +listaChicas[indiceChica].getLocalName() + "] Che pive, queres pasar un buen rato esta " +
						"noche.");
				// Accepts only the reply to this very CFP, matched by conversation id and
				// reply-with token.
				tratarRespuestas = MessageTemplate.and(MessageTemplate.MatchConversationId("sexy time"),
						MessageTemplate.MatchInReplyTo(msgLigon.getReplyWith()));
				step = 1;
				break;
			case 1:
				// Trata el mensaje de respuesta
				// Tengo que controlar todas las diferentes situaciones posibles
				System.out.println("\n" + "===STEP 1   Analizando la respuesta de la chica===" + "\n");
				ACLMessage msgRespuesta = myAgent.receive(tratarRespuestas);
				if(msgRespuesta != null){
					if (msgRespuesta.getPerformative() == ACLMessage.PROPOSE){
						// Starting with 10 euros, only the first proposal can be paid for; after
						// that, roses or a seller are needed.
						if (dinero >= 10){
							dinero = dinero - 10;
							step = 2;
							System.out.println("\n" + getLocalName() + " se deja 10 euros en una copa para " + listaChicas[indiceChica].getLocalName());
						}else {
							if (rosas>0){
								step = 3;
								ACLMessage msgRosa = new ACLMessage(ACLMessage.ACCEPT_PROPOSAL);
								msgRosa.addReceiver(listaChicas[indiceChica]);
								msgRosa.setContent("rosa");
								msgRosa.setConversationId("tomacopa");
								msgRosa.setReplyWith("copa" + System.currentTimeMillis());
								myAgent.send(msgRosa);
								rosas = rosas - 1;
								System.out.println("\n[" + getLocalName() +"]" + " No te puedo comprar una copa, pero aqui tienes una rosa para una rosa :)");
								tratarRespuestas = MessageTemplate.and(MessageTemplate.MatchConversationId("tomacopa"),
										MessageTemplate.MatchInReplyTo(msgRosa.getReplyWith()));
							} else {
								System.out.println("\n" + getLocalName() + " No tiene dinero para una copa ni flores, y no sabe si hay alguna vendedora " +
										"cerca.");
								step = 4;
							}
							
						}
					} 
					// Any other performative leaves step at 1, and the next call waits on the same
					// template.
					if(msgRespuesta.getPerformative() == ACLMessage.REFUSE){
						System.out.println("\n[" + getLocalName() + "] Tu te lo pierdes, golfa.");
						step = 7;
					}
				} else{
					block();
				}
				break;
			case 2:
				// Envio de un pedido de copas al reunir el dinero suficiente
				System.out.println("\n" + "===STEP 2   Se compra una copa al tener dinero===" + "\n");
				ACLMessage msgCopa = new ACLMessage(ACLMessage.ACCEPT_PROPOSAL);
				msgCopa.addReceiver(listaChicas[indiceChica]);
				msgCopa.setContent(bebidas[comprarBebida()]);
				msgCopa.setConversationId("tomacopa");
				msgCopa.setReplyWith("copa" + System.currentTimeMillis());
				myAgent.send(msgCopa);
				tratarRespuestas = MessageTemplate.and(MessageTemplate.MatchConversationId("tomacopa"),
						MessageTemplate.MatchInReplyTo(msgCopa.getReplyWith()));
				step=3;
				break;
			case 3://Se comprueba la situacion sobre el tema
				//La chica responde a la copa o rosa recibida
				System.out.println("\n" + "===STEP 3  La chica nos responde si quiere o no tema===" + "\n");
				// Reuses the template set by the step that sent the gift (2, 1 or 6).
				msgRespuesta = myAgent.receive(tratarRespuestas);
				if(msgRespuesta != null){
					if(msgRespuesta.getPerformative() == ACLMessage.INFORM){
						exitos++;
						System.out.println("[" + getLocalName() + "] y [" + listaChicas[indiceChica].getLocalName() + "] se lo pasan en grande conociendose a fondo.");
					}
					else{
						System.out.println("[" + getLocalName() + "] Eso se dice antes, fresca!" );
					}
					// Both acceptance and rejection move on to the next girl.
					step = 7;
				} else{
					block();
				}
				break;
			case 4://No tenemos copas ni rosas por lo que a continuacion realizaremos una llamada en busca de vendedoras orientales
				System.out.println("\n" + "===STEP 4   En busqueda de vendedoras orientales===" + "\n");
				// Generamos una plantilla en búsqueda de vendedoras orientales que puedan tener rosas o parecidos
				DFAgentDescription template = new DFAgentDescription();
				ServiceDescription sd = new ServiceDescription();
				sd.setType("tipo-china");
				template.addServices(sd);
				try {
					DFAgentDescription[] result = DFService.search(myAgent, template);
					listaChinas = new AID[result.length];
					// An empty search ends this girl's attempt without a purchase.
					if (result.length > 0) {
						System.out.println("[Agente ligon] He encontrado las siguientes chinas:");
						for (int i = 0; i < result.length; ++i) {
							listaChinas[i] = result[i].getName();
							System.out.println("[Agente ligon] " + listaChinas[i].getLocalName());
						} 
						step = 5; 
					} else {
						System.out.println("[Agente ligon] No ha encontrado ninguna china.");
						System.out.println("[" + getLocalName() + "] Lo siento, no tengo dinero y eres muy fea.");
						step = 7; 
					}
				} catch (FIPAException fe) {
					fe.printStackTrace();
				}
				break;
			case 5://Dialogo con la vendedora , mensaje de funcionalidad
				System.out.println("\n" + "===STEP 5  Dialogo con la vendedora oriental===" + "\n");
				if (listaChinas.length > 0) {
					ACLMessage msgVendedor = new ACLMessage(ACLMessage.REQUEST);
					msgVendedor.addReceiver(listaChinas[0]);
					msgVendedor.setContent("rosas");
					msgVendedor.setConversationId("rosas");
					msgVendedor.setReplyWith("rosas" + System.currentTimeMillis());
					myAgent.send(msgVendedor);
				}
				// Se espera a que la vendedora abandone el local tras la venta
				while(rosas==0){
					//Descripcion de la nueva plantilla
					DFAgentDescription plantilla = new DFAgentDescription();
					ServiceDescription sdChina = new ServiceDescription();
					sdChina.setType("tipo-china");
					plantilla.addServices(sdChina);
					try {
						DFAgentDescription[] result = DFService.search(myAgent, plantilla);
						listaChinas = new AID[result.length];
						if (result.length == 0) {
							// A vanished seller counts as a completed sale: +2 roses and -6 euros,
							// so dinero goes from 0 to -6.
							rosas = rosas + 2;
							dinero = dinero - 6;
							step = 6;
						}
					} catch (FIPAException fe) {
						fe.printStackTrace();
					}
				}
				break;
			case 6://Ofrezco la flor a la chica
				System.out.println("\n" + "===STEP 6   Ofrezco la flor a la chica===" + "\n");
				ACLMessage msgFlores = new ACLMessage(ACLMessage.ACCEPT_PROPOSAL);
				msgFlores.addReceiver(listaChicas[indiceChica]);
				msgFlores.setContent("rosa");
				msgFlores.setConversationId("rosas");
				msgFlores.setReplyWith("rosas"+System.currentTimeMillis());
				myAgent.send(msgFlores);
				rosas = rosas - 1;
				tratarRespuestas = MessageTemplate.and(MessageTemplate.MatchConversationId("rosas"),
					MessageTemplate.MatchInReplyTo(msgFlores.getReplyWith()));
				step = 3;
				break;
			case 7: //Comenzamos a comprobar si hay mas chicas disponibles a ligar
				System.out.println("\n" + "===STEP 7   Comprobacion de si hay mas chicas disponibles===" + "\n");
				// With 3 girls, indiceChica runs 0,1,2; at 2 the behaviour moves to step 8.
				if(indiceChica<listaChicas.length-1){//EN EL CASO DE QUE HAYA MAS AGENTES
					System.out.println("["+myAgent.getLocalName()+"] Mejor tomar el aire un poco antes de seguir a tope.");
					// Freezes the whole agent 20 s between girls.
					doWait(20000);
					indiceChica++;
					step = 0;
				} else {
					step=8;
				}
				break;
			}

		}

		// Sirve para eliminar el agente
		public boolean done() { 
			// Calling doDelete from done() runs takeDown once the scheduler lets go of the agent.
			if (step == 8) {
				doDelete();
			}
			return (step == 8); 
		}
	}
	
	/**
	 * Comportamiento para recibir peticiones de interacción con las chicas. 
	 */
	private class Escuchar extends CyclicBehaviour{
		
		@Override
		public void action() {
			MessageTemplate mt = MessageTemplate.MatchPerformative(ACLMessage.CFP);
			ACLMessage msg = myAgent.receive(mt);
			
			if(msg != null){
				String contenido = msg.getContent();
				
				ACLMessage reply = msg.createReply();
				System.out.println(" Soy ligo y he recibido un mensaje!!");
				System.out.println(contenido);
				myAgent.send(reply);
			} else {
				block();
			}
		}
		
	}
	
	/**
	 * El ligon elegirá cualquier copa aleatoriamente entre dos bebidas disponibles.
	 * 
	 * @return indice de la bebida elegida
	 */
	protected int comprarBebida(){
		Random generador = new Random();
		return generador.nextInt(bebidas.length);
	}

}
